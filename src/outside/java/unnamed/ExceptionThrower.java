/*
 * Error handler whose handle throws the exception Outlines.toException builds from the unit,
 * ignoring the diagnostic.
 */
package unnamed;

public final class ExceptionThrower implements ErrorHandler {

  public static final ExceptionThrower INSTANCE = new ExceptionThrower();

  static {
    MapHelpers.mapOf(MapHelpers.entryOf(MarkerAnnotation.class, new HandlerFactory(1)));
  }

  @Override
  public final void handle(Object cUnit, Object diagnostic) {
    throw Outlines.toException(cUnit);
  }
}
