package handlers;

/** A settings dialog's cancel button: closes the dialog and changes nothing. */
public class CancelClickListener extends DismissClickListener {
}
