import com.google.firebase.components.b;
import com.google.firebase.d.e;
import com.google.firebase.d.g;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds the user-agent component with com.google.firebase.d.b.b(), makes its publisher through
 * the component's factory from a container holding the libraries given as name/version arguments
 * (x/1 y/2 when none are given), and prints the user-agent string.
 */
public class UserAgentExample {
    public static void main(String[] args) {
        String[] entries = args.length > 0 ? args : new String[] {"x/1", "y/2"};
        Set<e> libraries = new LinkedHashSet<>();
        for (String entry : entries) {
            String[] parts = entry.split("/", 2);
            libraries.add(new e(parts[0], parts[1]));
        }
        b<g> component = com.google.firebase.d.b.b();
        g publisher = component.factory().create(new b.Container() {
            @Override
            @SuppressWarnings("unchecked")
            public <U> Set<U> b(Class<U> type) {
                return type == e.class ? (Set<U>) libraries : Collections.emptySet();
            }
        });
        System.out.println(publisher.a());
    }
}
