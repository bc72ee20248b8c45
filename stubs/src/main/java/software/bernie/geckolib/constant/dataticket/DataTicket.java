// Stand-in for GeckoLib's software.bernie.geckolib.constant.dataticket.DataTicket: a typed key for data handed to animation and rendering.
package software.bernie.geckolib.constant.dataticket;

/**
 * Unlike GeckoLib's DataTicket, this one has no equals or hashCode, so two tickets match only when
 * they are the same object.
 */
public class DataTicket<D> {
    private final String id;
    private final Class<? extends D> objectType;

    public DataTicket(String id, Class<? extends D> objectType) {
        this.id = id;
        this.objectType = objectType;
    }

    @Override
    public String toString() {
        return "DataTicket{" + id + "}";
    }
}
