/*
 * Declares an empty package-private class with no fields or methods.
 */
package parcelable;

final class ReservedHolder {
}
