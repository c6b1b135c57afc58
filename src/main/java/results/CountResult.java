package results;

/**
 * A reply that counts the items the server handled (its "d" is a number). It is successful when
 * the server handled something and, when the number sent is known, all of them.
 */
public abstract class CountResult {

    private int count = -1;
    private int itemCount = -1;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getItemCount() {
        return itemCount;
    }

    /** The number of items sent. */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public boolean isSuccessful() {
        return count > 0 && (itemCount < 0 || count == itemCount);
    }
}
