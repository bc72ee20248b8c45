// Stand-in for Curios' top.theillusivec4.curios.api.type.ISlotType: a kind of curio slot (id, how many, whether it has cosmetic slots).
package top.theillusivec4.curios.api.type;

public interface ISlotType {
    String getIdentifier();

    int getSize();

    boolean hasCosmetic();

    int getOrder();
}
