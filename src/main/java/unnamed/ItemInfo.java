/*
 * Plain holder of a name with an index and a count; the one-argument constructor sets both numbers
 * to zero and leaves namespace null.
 */
package unnamed;

public final class ItemInfo {

    public String name;
    public int index;
    public int count;
    private String namespace;

    public ItemInfo(String name) {
        this.name = name;
        this.index = 0;
        this.count = 0;
    }

    public ItemInfo(String namespace, String name, int index, int count) {
        this.namespace = namespace;
        this.name = name;
        this.index = index;
        this.count = count;
    }
}
