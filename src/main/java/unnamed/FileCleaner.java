/*
 * Keeps a directory at or below a file count by listing the matching entries, sorting them with
 * the comparator and deleting from the front until the count reaches maxFiles. trimFiles does the
 * same with a filter that accepts every name.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 文件清理工具：
 * <p>
 * - 按比较器排序后，从最前面的文件开始删除，直到总数不超过上限。
 **/
final class FileCleaner {
    /**
     * Accepts every name, so directories in the listing are counted and sorted too.
     */
    private static final FilenameFilter ACCEPT_ALL = new FilenameFilter() {
        @Override public boolean accept(final File dir, final String filename) {
            return true;
        }
    };

    /**
     * 删除指定目录中排序靠前的文件，使总数不超过 maxFiles。
     *
     * @param directory  目标目录
     * @param maxFiles   允许保留的最大文件数量
     * @param comparator 排序比较器；排在前面的文件先被删除
     * @return 删除后剩余文件数量
     */
    static int trimFiles(final File directory,
                  final int maxFiles,
                  final Comparator<File> comparator) {
        return trimFilesWithFilter(directory, ACCEPT_ALL, maxFiles, comparator);
    }

    /**
     * 通过过滤器选取需要统计与清理的文件集合，随后按最大数量阈值执行清理。
     *
     * @param directory  目标目录
     * @param filter     过滤器：仅对满足条件的文件进行清理统计
     * @param maxFiles   允许保留的最大文件数量
     * @param comparator 排序比较器；排在前面的文件先被删除
     * @return 删除后剩余文件数量
     */
    static int trimFilesWithFilter(final File directory,
                            final FilenameFilter filter,
                            final int maxFiles,
                            final Comparator<File> comparator) {
        int fileCount = 0;
        final File[] files = directory.listFiles(filter);
        if (files != null) {
            fileCount = files.length;
            Arrays.sort(files, comparator);
            for (File file : files) {
                // Example: 5 files and maxFiles 3 delete the first two in sort order and return 3;
                // maxFiles of 0 or less deletes all and returns 0, and a null listing (not a
                // directory, or an I/O error) returns 0.
                if (fileCount > maxFiles) {
                    file.delete();
                    --fileCount;
                } else {
                    break;
                }
            }
        }
        return fileCount;
    }
}
