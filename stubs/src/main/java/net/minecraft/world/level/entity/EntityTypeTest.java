// Stand-in for the host's net.minecraft.world.level.entity.EntityTypeTest: a typed filter that casts an entity when it matches.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> cls) {
        return new EntityTypeTest<>() {
            @Override
            public T tryCast(B entity) {
                return cls.isInstance(entity) ? cls.cast(entity) : null;
            }
        };
    }

    T tryCast(B entity);
}
