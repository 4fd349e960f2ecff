/*
 * An IOException subtype with no members of its own, so callers can catch it separately.
 */
package com.shamanland.privatescreenshots.saver;

import java.io.IOException;

public class BlackScreenException extends IOException {
}
