/*
 * Declares an annotation with no members; without @Retention it defaults to class-file retention.
 */
package unnamed;

public @interface MarkerAnnotation {
}
