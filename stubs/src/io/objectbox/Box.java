// The project's stand-in for ObjectBox's Java API (its native library is not served on Arm).
package io.objectbox;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.objectbox.annotation.Id;
import io.objectbox.query.QueryBuilder;
import io.objectbox.query.QueryCondition;

/**
 * The stored entities of one class, kept as JSON in one file ({"lastId": n, "entities": [...]})
 * and written again on every change. Ids are never reused. Reads hand out fresh copies, so a
 * changed entity is only stored by put.
 */
public class Box<T> {
    private static final Gson GSON = new Gson();

    private final Class<T> entityClass;
    private final File file;
    private final Field idField;
    private final TreeMap<Long, JsonElement> entities = new TreeMap<>();
    private long lastId;

    Box(Class<T> entityClass, File file) {
        this.entityClass = entityClass;
        this.file = file;
        this.idField = findIdField(entityClass);
        load();
    }

    /** Stores the entity; an id of 0 is replaced by the next free id, which is returned. */
    public synchronized long put(T entity) {
        long id = putOne(entity);
        save();
        return id;
    }

    public synchronized T get(long id) {
        JsonElement json = entities.get(id);
        return json == null ? null : GSON.fromJson(json, entityClass);
    }

    public synchronized List<T> getAll() {
        List<T> list = new ArrayList<>(entities.size());
        for (JsonElement json : entities.values()) {
            list.add(GSON.fromJson(json, entityClass));
        }
        return list;
    }

    public synchronized long count() {
        return entities.size();
    }

    public synchronized boolean remove(long id) {
        boolean removed = entities.remove(id) != null;
        if (removed) {
            save();
        }
        return removed;
    }

    public synchronized boolean remove(T entity) {
        return remove(getId(entity));
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this, null);
    }

    public QueryBuilder<T> query(QueryCondition<T> condition) {
        return new QueryBuilder<>(this, condition);
    }

    private long getId(T entity) {
        try {
            return idField.getLong(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private long putOne(T entity) {
        long id = getId(entity);
        if (id == 0) {
            id = ++lastId;
            try {
                idField.setLong(entity, id);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // A caller-set id above lastId is kept as given and raises lastId; the library throws for
        // such an id unless its @Id is marked assignable.
        lastId = Math.max(lastId, id);
        entities.put(id, GSON.toJsonTree(entity, entityClass));
        return id;
    }

    private static Field findIdField(Class<?> type) {
        Field named = null;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Id.class)) {
                    return accessible(field);
                }
                if (named == null && field.getName().equals("id") && field.getType() == long.class) {
                    named = field;
                }
            }
        }
        if (named == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Id long field");
        }
        return accessible(named);
    }

    private static Field accessible(Field field) {
        if (field.getType() != long.class) {
            throw new IllegalArgumentException("@Id field " + field.getName() + " must be a long");
        }
        field.setAccessible(true);
        return field;
    }

    private void load() {
        if (!file.isFile()) {
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (JsonElement json : root.getAsJsonArray("entities")) {
                T entity = GSON.fromJson(json, entityClass);
                entities.put(getId(entity), json);
            }
            lastId = Math.max(root.get("lastId").getAsLong(), entities.isEmpty() ? 0 : entities.lastKey());
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private void save() {
        JsonArray array = new JsonArray();
        for (Map.Entry<Long, JsonElement> entry : entities.entrySet()) {
            array.add(entry.getValue());
        }
        JsonObject root = new JsonObject();
        root.addProperty("lastId", lastId);
        root.add("entities", array);
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + tmp, e);
        }
        if (!tmp.renameTo(file)) {
            file.delete();
            if (!tmp.renameTo(file)) {
                throw new IllegalStateException("Cannot replace " + file);
            }
        }
    }
}
