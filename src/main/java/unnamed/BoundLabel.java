/*
 * A SignalNotifier that also keeps its SoundPlayer host as container.
 */
package unnamed;

class BoundLabel extends SignalNotifier {
	final SoundPlayer container;
	
	BoundLabel(SoundPlayer host, String t) {
		super(host, t);
		container = host;
	}

}
