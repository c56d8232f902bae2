package net.norterel.restotablet.tasks.listerner;

public interface RecyclerViewAdapterListener<DataType> {

    /**
     * This method is called when item gotten.
     * @param item item from list.
     */
    void gotItem(DataType item);
}
