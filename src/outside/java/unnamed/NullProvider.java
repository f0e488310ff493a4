/*
 * Resolver that resolves nothing: every request, whatever the chunk size, yields null.
 */
package unnamed;

public final class NullProvider implements RequestResolver {
    @Override
    public final Attributes resolve(ResolveRequest request, int chunkSize) {
        return null;
    }
}
