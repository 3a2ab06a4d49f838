/*
 * Declares RevealView as an empty subclass of b_2 with no members of its own.
 */
package ui.reveal2;

public class RevealView extends com.google.android.material.circularreveal.b_2 {
}
