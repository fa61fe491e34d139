// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.ListTag, written for this build; not the real game.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/** A list of tags that all have the same type. */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    /** The type id of the elements, or {@link Tag#TAG_END} while the list is empty. */
    public byte getElementType() {
        return tags.isEmpty() ? (byte) TAG_END : tags.get(0).getId();
    }

    /** The element at {@code index} if it is a compound, otherwise a new empty compound. */
    public CompoundTag getCompound(int index) {
        if (index >= 0 && index < tags.size() && tags.get(index) instanceof CompoundTag compound) {
            return compound;
        }
        return new CompoundTag();
    }

    @Override
    public Tag get(int index) {
        return tags.get(index);
    }

    @Override
    public int size() {
        return tags.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        checkType(tag, 1);
        return tags.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        checkType(tag, 0);
        tags.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return tags.remove(index);
    }

    /** Rejects a tag of another type than the elements that stay beside it. */
    private void checkType(Tag tag, int replaced) {
        Objects.requireNonNull(tag, "tag");
        if (tags.size() > replaced && tag.getId() != getElementType()) {
            throw new IllegalArgumentException("Trying to add tag of type " + tag.getId()
                    + " to list of type " + getElementType());
        }
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : tags) {
            copy.tags.add(tag.copy());
        }
        return copy;
    }

    @Override
    public String toString() {
        return tags.stream().map(Object::toString).collect(Collectors.joining(",", "[", "]"));
    }
}
