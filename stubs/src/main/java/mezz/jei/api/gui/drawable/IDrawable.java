// Stand-in for JEI's mezz.jei.api.gui.drawable.IDrawable: something of a given size that JEI draws.
package mezz.jei.api.gui.drawable;

public interface IDrawable {
}
