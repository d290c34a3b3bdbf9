package unnamed;

/** Told by PopupDialog which button closed it; resultCode is the value the dialog was shown with. */
public interface InputListener {
    void onDialogClosed(int resultCode, int button);
}
