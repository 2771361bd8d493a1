/*
 * Holds one constant Property for each queryable field of LocalGameEntity, each built from the
 * entity class and the field's name as a string, so queries and orderings can name a field without
 * spelling it out; the class only holds these constants.
 */
package com.ixlerio.app.entity.game;

import io.objectbox.Property;

/**
 * Query properties of LocalGameEntity, written by hand for the project's ObjectBox stand-in.
 */
public final class LocalGameEntity_ {
    public static final Property<LocalGameEntity> title = new Property<>(LocalGameEntity.class, "title");
    public static final Property<LocalGameEntity> path = new Property<>(LocalGameEntity.class, "path");
    public static final Property<LocalGameEntity> author = new Property<>(LocalGameEntity.class, "author");
    public static final Property<LocalGameEntity> description = new Property<>(LocalGameEntity.class, "description");
    public static final Property<LocalGameEntity> updateTime = new Property<>(LocalGameEntity.class, "updateTime");
    public static final Property<LocalGameEntity> sortKey = new Property<>(LocalGameEntity.class, "sortKey");

    private LocalGameEntity_() {
    }
}
