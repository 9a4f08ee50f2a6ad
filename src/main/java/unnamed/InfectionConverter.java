/*
 * Copies each database row into a public Infection, one for one and in the same order.
 */
package unnamed;

import com.telnolin.android.internal.malwaredetection.InternalInfection;
import com.telnolin.android.malwaredetection.Infection;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns database rows into the infections handed to the app; the empty package name stored for a
 * file becomes null.
 */
public final class InfectionConverter {

    public static List<Infection> convert(final List<InternalInfection> internalInfections) {
        final List<Infection> infections = new ArrayList<Infection>();

        for (final InternalInfection i : internalInfections) {
            // For example, a package name of "" or null becomes null, while any non-empty name is
            // kept as it is.
            final String packageName = ((i.packageName == null) || (i.packageName.length() == 0)) ? null : i.packageName;
            // Arguments are positional, so their order must match the Infection constructor.
            infections.add(new Infection(i.filePath, i.whenFound, i.signatureName, i.signatureId, packageName, i.ignored,
                    i.infectionType, i.systemApp));
        }
        return infections;
    }
}
