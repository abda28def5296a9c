package app.record;

public interface IndexListener {
    /**
     * Receives the chosen position. No range check happens at this level.
     */
    void onSelect(int index);
}
