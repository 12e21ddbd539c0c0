// Stand-in of the UC server for runs and tests: the rows of its plain data file, kept in memory with what the app submits.
package uc_server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Store {
    final Path dir;
    final Map<String, List<String[]>> rows = new HashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();

    Store(Path data_file) throws IOException {
        dir = data_file.toAbsolutePath().getParent();
        for (String line : Files.readAllLines(data_file, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) add(line.split("\\|", -1));
        }
    }

    void add(String[] row) {
        rows.computeIfAbsent(row[0], k -> new ArrayList<>()).add(row);
    }

    // Rows of a kind whose first fields equal key, in file order; a null in key matches any value
    List<String[]> find(String kind, Object... key) {
        List<String[]> found = new ArrayList<>();
        next:
        for (String[] row : rows.getOrDefault(kind, Collections.<String[]>emptyList())) {
            for (int i = 0; i < key.length; i++) {
                if (key[i] != null && !String.valueOf(key[i]).equals(row[i + 1])) continue next;
            }
            found.add(row);
        }
        return found;
    }

    String[] first(String kind, Object... key) {
        List<String[]> found = find(kind, key);
        return found.isEmpty() ? null : found.get(0);
    }

    // Keeps a submitted row: an id above 0 replaces the row with that id, any other id becomes the next free one
    long put(String[] row) {
        List<String[]> list = rows.computeIfAbsent(row[0], k -> new ArrayList<>());
        long id = Long.parseLong(row[1]);
        if (id > 0) {
            list.removeIf(r -> r[1].equals(row[1]));
        } else {
            id = 0;
            for (String[] r : list) id = Math.max(id, Long.parseLong(r[1]));
            row[1] = String.valueOf(++id);
        }
        list.add(row);
        return id;
    }

    // A file beside the data file (images), or one the app submitted
    byte[] file(String name) throws IOException {
        byte[] bytes = files.get(name);
        if (bytes == null && !name.isEmpty() && Files.isRegularFile(dir.resolve(name))) {
            files.put(name, bytes = Files.readAllBytes(dir.resolve(name)));
        }
        return bytes;
    }
}
