package unnamed;

public interface Converter extends FunctionBase {
    Object convert(Object value);
}
