// Stand-in for the host's net.minecraft.core.HolderSet: an ordered set of holders, named when it is a tag.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    int size();

    boolean contains(Holder<T> holder);

    @SafeVarargs
    static <T> Direct<T> direct(Holder<T>... holders) {
        return new Direct<>(List.of(holders));
    }

    static <T> Direct<T> direct(List<? extends Holder<T>> holders) {
        return new Direct<>(List.copyOf(holders));
    }

    /** Common part: a list of holders. */
    abstract class ListBacked<T> implements HolderSet<T> {
        protected abstract List<Holder<T>> contents();

        @Override
        public int size() {
            return contents().size();
        }

        @Override
        public boolean contains(Holder<T> holder) {
            return contents().contains(holder);
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return contents().iterator();
        }
    }

    final class Direct<T> extends ListBacked<T> {
        private final List<Holder<T>> contents;

        Direct(List<Holder<T>> contents) {
            this.contents = contents;
        }

        @Override
        protected List<Holder<T>> contents() {
            return contents;
        }
    }

    /** The members of a tag, filled by the registry that owns it. */
    final class Named<T> extends ListBacked<T> {
        private final TagKey<T> key;
        private final List<Holder<T>> contents;

        Named(TagKey<T> key, List<Holder<T>> contents) {
            this.key = key;
            this.contents = contents;
        }

        void add(Holder<T> holder) {
            contents.add(holder);
        }

        /**
         * An empty tag reads as an empty list here, while the game's Named throws when its
         * contents have not been bound.
         */
        @Override
        protected List<Holder<T>> contents() {
            return contents;
        }

        @Override
        public String toString() {
            return "NamedSet(" + key + ")" + new ArrayList<>(contents);
        }
    }
}
