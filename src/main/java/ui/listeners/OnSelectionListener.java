package ui.listeners;

public interface OnSelectionListener {
    /**
     * Single-method callback receiving the group; it can be supplied as a lambda.
     */
    void onSelected(b.i.a.e_2 group);
}
