/*
 * Declares an empty class with no fields or methods.
 */
package net.quavator.chamathnotice.util;

public class PreviousSDKUtil {
}
