package p6;

/** What the server answered to a saved trip. */
public class SaveResult {

    private final boolean success;

    public SaveResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
