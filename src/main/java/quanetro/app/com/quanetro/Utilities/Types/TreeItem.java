/*
 * A tree of trip items in which each node holds one TripBaseItem, its parent, its children and an
 * open flag, so one structure can feed both a tree view and a flat list. byPassingTheDeep flattens
 * the open part of the tree in preorder and caches the result in collection, which getItem, get
 * and size then read, so it must run before them. getItem maps a list position back to its node
 * through the item's Index. recursRemoveCost and recursRemoveItem walk up the parent chain to fix
 * totals and prune emptied nodes.
 */
package quanetro.app.com.quanetro.Utilities.Types;

import DataBase.Items.TripBaseItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.acra.ACRA;

public class TreeItem {
    public TripBaseItem value;
    /**
     * Null on the root; recursRemoveItem stops at a node without a parent.
     */
    public TreeItem parent;
    /**
     * Set to null on a node detached by recursRemoveItem, which is why every tree walk checks it.
     */
    public List<TreeItem> children;
    public TripItemType type;
    /**
     * When false, byPassingTheDeep lists the node but none of its descendants.
     */
    public boolean open;
    /**
     * The flat list from the last byPassingTheDeep call, and null before the first call.
     */
    ArrayList<TripBaseItem> collection;


    public TreeItem() {
        children = new ArrayList<>();
    }

    public TreeItem(TreeItem parent) {
        this.parent = parent;
        children = new ArrayList<>();
    }

    public TreeItem getItem(int position) {

        try {

            // Throws when collection is still null or the position is out of range; the catch
            // reports this silently and the method returns null.
            TripBaseItem item = collection.get(position);

            // The position is turned into the item's Index, and that Index is searched for in the
            // whole subtree below this node.
            int index = item.Index;
            return depthFirstSearch(index);
        } catch (Exception ex) {
            ex.printStackTrace();
            ACRA.getErrorReporter().handleSilentException(ex);
        }

        return null;

    }

    public TripBaseItem get(int index) {
        // Unlike getItem, get and size do not catch, so calling them before byPassingTheDeep
        // throws a NullPointerException.
        return collection.get(index);
    }

    public int size() {
        return collection.size();
    }


    /**
     * Subtracts from the given node and then from each ancestor up to the root. For example,
     * removing a trip of cost 10 under a shift at 50 and a month at 200 leaves 0, 40 and 190.
     */
    public void recursRemoveCost(TreeItem item, float cost, float distance) {
        if (item != null) {
            if (item.value != null) {
                item.value.Cost -= cost;
                item.value.Distance -= distance;
            }
            if (item.parent != null) {
                item.recursRemoveCost(item.parent, cost, distance);
            }

        }
    }

    /**
     * Detaches the item, and when that leaves its parent without children, removes the parent the
     * same way. Removing the only trip of a month's only shift therefore drops the trip, the shift
     * and the month.
     */
    public void recursRemoveItem(TreeItem item) {
        if (item != null) {

            TreeItem parent = item.parent;
            if (parent != null) {
                parent.children.remove(item);
                item.parent = null;
                item.children = null;
                if (parent.children.size() == 0) {
                    recursRemoveItem(parent);
                }
            }

        }
    }

    /**
     * @param index of TripBaseItem inside TreeItem hierarchy
     * @return the item holding the TripBaseItem with that index
     */
    public TreeItem depthFirstSearch(int index) {
        return depthFirstSearch(this, index);
    }

    /**
     * Preorder search: a node is checked before its children, and the first match in child order
     * is returned, or null. Each call is made on the node it is given, so value there is root's
     * own.
     */
    private TreeItem depthFirstSearch(TreeItem root, int index) {
        if (root != null) {
            if (root.value != null && value.Index == index) {
                return root;
            }

            TreeItem item = null;
            if (root.children != null && root.children.size() > 0) {
                for (TreeItem child : root.children) {
                    item = child.depthFirstSearch(child, index);
                    if (item != null) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    public ArrayList<TripBaseItem> byPassingTheDeep() {
        /*******
         * The Tree is essentially a complicated list, due transfer him to ListView
         * we want get two representations - the List and TreeView
         * This method converts a treelike structure to linearlike strucuture
         *******/
        LinkedList<TripBaseItem> list = byPassingTheDeep(this);
        // The first entry is this node's own value, so removing it makes the list start at the
        // first child. If this node is closed, the result is empty.
        list.remove(0);
        // Cached, so that getItem, get and size index the very list handed to the caller.
        collection = new ArrayList<TripBaseItem>(list);
        return collection;
    }

    private LinkedList<TripBaseItem> byPassingTheDeep(TreeItem root) {
        if (root != null) {
            LinkedList<TripBaseItem> list = new LinkedList<>();
            // The node goes in before its children, which gives preorder; a null value is added as
            // null.
            list.add(root.value);

            if (!root.open) {
                return list;
            }

            if (root.children != null && root.children.size() > 0) {
                for (TreeItem child : root.children) {
                    LinkedList<TripBaseItem> items = child.byPassingTheDeep(child);
                    if (items != null)
                        list.addAll(items);
                }
            }
            return list;
        }
        return null;
    }

    public boolean[] getOpenState() {
        /*******
         * The Tree is essentially a complicated list, due transfer him to ListView
         * we want get two representations - the List and TreeView
         * This method converts a treelike structure to linearlike strucuture
         *******/
        LinkedList<Boolean> list = getOpenState(this);
        // Drops the root's own flag, just as byPassingTheDeep drops its value.
        list.remove(0);

        boolean[] array = new boolean[list.size()];

        int i = 0;
        for (Boolean item : list) {
            array[i++] = item;
        }
        return array;
    }

    private LinkedList<Boolean> getOpenState(TreeItem root) {
        if (root != null) {
            LinkedList<Boolean> list = new LinkedList<>();
            list.add(root.open);

            // Unlike byPassingTheDeep, this walk ignores open and descends into every node, so the
            // array holds one flag per node below the root.
            if (root.children != null && root.children.size() > 0) {
                for (TreeItem child : root.children) {
                    LinkedList<Boolean> items = child.getOpenState(child);
                    if (items != null)
                        list.addAll(items);
                }
            }
            return list;
        }
        return null;
    }

}
