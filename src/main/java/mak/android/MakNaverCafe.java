/*
 * Declares an empty public class with no fields or methods.
 */
package mak.android;

public class MakNaverCafe {
}
