package layaair.game.IMarket;

/** Stand-in for the LayaAir native runtime's proxy type: what the stand-in engine asks the app for. */
public interface IPluginRuntimeProxy {
    /** The folder where the engine keeps its cached game files. */
    String getCachePath();
}
