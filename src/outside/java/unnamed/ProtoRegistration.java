/*
 * At class load, builds a schema for OrderDescriptor carrying tags 1, 2 and 3, with each property
 * wrapping the previous one.
 */
package unnamed;

public final class ProtoRegistration implements ObjectBiConsumer {
   public static final ProtoRegistration INSTANCE = new ProtoRegistration();

   static {
      SchemaBuilder.build(SchemaBuilder.withProperty(OrderDescriptor.class, FieldBuilder.withTag(SchemaBuilder.withProperty(OrderDescriptor.class, FieldBuilder.withTag(SchemaBuilder.withProperty(OrderDescriptor.class, new ProtobufTagImpl(1)), 2)), 3)));
   }

   @Override
   public final void invoke(Object object0, Object object1) {
      // Throws for every pair of arguments.
      throw Errors.unexpected(object0);
   }
}
