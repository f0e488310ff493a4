/*
 * Checks that components form a valid dependency graph and throws otherwise. Each component
 * becomes one node, filed under a key for each public interface. Nodes are then linked to the
 * providers of their type-0 dependencies, and Kahn's topological sort peels off nodes that no
 * other node depends on. Leftover nodes are reported as a cycle.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class DependencyGraphValidator {
    public static void createConstructorTransformer(ArrayList components) {
        HashMap providers = new HashMap(components.size());
        int size = components.size();
        int sortedCount = 0;
        int index = 0;
        while (index < size) {
            Object item = components.get(index);
            index++;
            Component component = (Component) item;
            ComponentNode componentNode = new ComponentNode(component);
            for (Class iface : (Set<Class>) component.publicInterfaces) {
                boolean required;
                ComponentKey componentKey = new ComponentKey(iface, !(required = component.type == 0));
                if (!providers.containsKey(componentKey)) {
                    providers.put(componentKey, new HashSet());
                }
                Set set = (Set) providers.get(componentKey);
                // A second type-0 component under the same interface key throws; components of
                // other types may share a key.
                if (!set.isEmpty() && required) {
                    throw new IllegalArgumentException(HashCombiner.concat("Multiple components provide ", iface, "."));
                }
                set.add(componentNode);
            }
        }
        // Link every node to the providers of its direct dependencies
        Iterator iterator = providers.values().iterator();
        while (iterator.hasNext()) {
            for (ComponentNode componentNode : (Set<ComponentNode>) iterator.next()) {
                for (Dependency dependency : (Set<Dependency>) componentNode.component.dependencies) {
                    if (dependency.type == 0) {
                        // Injection 2 resolves to non-type-0 providers and anything else to type-0
                        // ones; a dependency without a provider is skipped, not reported.
                        Set targets = (Set) providers.get(new ComponentKey(dependency.iface, dependency.injection == 2));
                        if (targets == null) {
                            continue;
                        }
                        for (ComponentNode target : (Set<ComponentNode>) targets) {
                            // outgoing points at providers; incoming holds a node's dependents,
                            // which the sort counts down.
                            componentNode.outgoing.add(target);
                            target.incoming.add(componentNode);
                        }
                    }
                }
            }
        }
        // A node filed under several interfaces is counted once here.
        HashSet allNodes = new HashSet();
        for (Set nodes : (Collection<Set>) providers.values()) {
            allNodes.addAll(nodes);
        }
        HashSet roots = new HashSet();
        for (ComponentNode componentNode : (HashSet<ComponentNode>) allNodes) {
            if (componentNode.incoming.isEmpty()) {
                roots.add(componentNode);
            }
        }
        // Topological sort: every node that cannot be reached this way is part of a cycle
        while (!roots.isEmpty()) {
            // Removes a root's links from its providers and promotes any provider left without
            // dependents; incoming sets are emptied along the way.
            ComponentNode componentNode = (ComponentNode) roots.iterator().next();
            roots.remove(componentNode);
            sortedCount++;
            for (ComponentNode dependent : (HashSet<ComponentNode>) componentNode.outgoing) {
                dependent.incoming.remove(componentNode);
                if (dependent.incoming.isEmpty()) {
                    roots.add(dependent);
                }
            }
        }
        // Compared with the component count, not the node count.
        if (sortedCount == components.size()) {
            return;
        }
        ArrayList cycle = new ArrayList();
        for (ComponentNode componentNode : (HashSet<ComponentNode>) allNodes) {
            // Only nodes with links left in both directions are listed, so a provider that a cycle
            // uses but that depends on nothing is left out.
            if (!componentNode.incoming.isEmpty() && !componentNode.outgoing.isEmpty()) {
                cycle.add(componentNode.component);
            }
        }
        throw new NamedItem("Dependency cycle detected: " + Arrays.toString(cycle.toArray()));
    }
}
