/*
 * Orders nodes so each comes after the nodes it depends on, using graph, a map from node to its
 * dependency list, where null means none. sort clears the reused sorted and visited fields, then
 * starts a depth-first visit from every key in map order. visit appends a node only after all its
 * dependencies, and visited holds just the nodes on the current path. Example: {A: [B]} sorts to
 * [B, A].
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pools;
import android.support.v4.util.SimpleArrayMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 拓扑排序工具类：
 * <p>
 * 输入为一张“图”：键表示任务（T），对应的链表表示该任务依赖的其他任务。
 * <p>
 * sort 方法会输出满足依赖关系的执行顺序；若存在环，将抛出 RuntimeException。
 **/
@SuppressWarnings("WeakerAccess")
public final class DependencyGraph<T> {
    public final Pools.Pool<ArrayList<T>> listPool = new Pools.SimplePool<>(10);
    public final SimpleArrayMap<T, ArrayList<T>> graph = new SimpleArrayMap<>();

    private final ArrayList<T> sorted = new ArrayList<>();
    private final HashSet<T> visited = new HashSet<>();

    /**
     * 确保新节点存在于依赖图中（用于处理独立任务，即没有依赖的任务）
     */
    public final void addNode(@NonNull T node) {
        if (!graph.containsKey(node)) {
            graph.put(node, null);
        }
    }

    /**
     * 返回指定节点的依赖列表
     */
    public final @Nullable List<T> getDependencies(@NonNull T node) {
        return graph.get(node);
    }

    /**
     * 返回满足依赖关系的顺序链表。
     * @return 内部缓冲的 list 引用，下次调用时会被清空重用
     * @throws RuntimeException if there's a cycle in the graph.
     */
    public final @NonNull ArrayList<T> sort() {
        sorted.clear();
        visited.clear();
        for (int i = 0, count = graph.size(); i < count; ++i) {
            visit(graph.keyAt(i), sorted, visited);
        }
        return sorted;
    }

    /**
     * 深度优先遍历（DFS）以解析依赖关系。
     */
    private void visit(T node, ArrayList<T> sorted, HashSet<T> visited) {
        if (sorted.contains(node)) return; // already fully explored
        // Example: A depends on B and B on A; when B's visit reaches A, A is still on the path, so
        // the exception fires. sort clears visited on its next call.
        if (visited.contains(node)) throw new RuntimeException("This graph contains cyclic dependencies");
        visited.add(node);
        ArrayList<T> dependencies = graph.get(node);
        if (dependencies != null) {
            for (int i = 0, count = dependencies.size(); i < count; ++i) {
                visit(dependencies.get(i), sorted, visited);
            }
        }
        // Leaving the path here lets a shared dependency (A→C and B→C) be reached twice; the
        // second time, the sorted check returns first.
        visited.remove(node);
        sorted.add(node);
    }
}
