package executor;

/** Stand-in for a Dart entrypoint: the assets folder and the Dart function to run. */
public final class Entrypoint {
    public final String assetsDir;
    public final String function;

    public Entrypoint(String assetsDir, String function) {
        this.assetsDir = assetsDir;
        this.function = function;
    }
}
