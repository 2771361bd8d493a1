/*
 * Exposes the timestamp field of NodeMetaEntity as a Property constant, so node queries can be
 * ordered by it.
 */
package com.ixlerio.app.entity.node;

import io.objectbox.Property;

/**
 * Query properties of NodeMetaEntity, written by hand for the project's ObjectBox stand-in.
 */
public final class NodeMetaEntity_ {
    public static final Property<NodeMetaEntity> timestamp = new Property<>(NodeMetaEntity.class, "timestamp");

    private NodeMetaEntity_() {
    }
}
