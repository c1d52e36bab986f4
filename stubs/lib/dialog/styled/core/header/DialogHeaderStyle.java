/*
 * Stand-in for the styled alert dialog library: the header style of a dialog built by
 * lib.dialog.styled.core.AlertDialogBuilder.
 */
package lib.dialog.styled.core.header;

/**
 * How the top of a styled dialog looks. HEADER_WITH_TITLE shows the builder's title in the
 * dialog's header.
 */
public enum DialogHeaderStyle {
    HEADER_WITH_TITLE
}
