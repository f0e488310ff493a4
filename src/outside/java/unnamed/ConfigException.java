package unnamed;

public class ConfigException extends Exception {

    public ConfigException(String message) {
        super(message);
        NullChecks.requireParameter(message, "message");
    }

    public ConfigException(String message, int ignored) {
        super(message);
    }
}
