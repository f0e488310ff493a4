package unnamed;

public final class ErrorThrowingHandler implements ObjectBiConsumer {
  public static final ErrorThrowingHandler INSTANCE = new ErrorThrowingHandler();

  static {
    SchemaBuilder.build(SchemaBuilder.describe(OrderDescriptor.class, new FieldInfo(1)));
  }

  /**
   * Always throws for the given value.
   *
   * @param t the first input argument
   * @param value  the second input argument
   */
  @Override
  public final void accept(Object t, Object value) {
    throw Errors.create(t);
  }
}
