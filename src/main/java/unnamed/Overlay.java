/*
 * Abstract component whose subclasses supply hide and show behaviour.
 */
package unnamed;

public abstract class Overlay extends Component {

    public abstract void hide();

    public abstract void show();
}
