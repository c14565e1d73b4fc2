package rs.cynelin.expedit.datamodel.types;

import java.util.ArrayList;
import java.util.List;

/**
 * Masked postal codes: a general code of a city (e.g. 11000 Beograd) stands for the codes of its parts, whose MASK
 * column names it. Routing tries those codes when the general one only gives the default route.
 */
public class PostalCodeMasquerade {

    private PostalCodeMasquerade() {
    }

    /** The postal codes masked by this code, empty when it masks none. */
    public static PostalCode[] getMaskReplacements(final PostalCode code) {
        final List<PostalCode> replacements = new ArrayList<PostalCode>();
        if (code != null) {
            for (final PostalCode candidate : PostalCode.getPostalCodes()) {
                if (!candidate.getMaskCode().isEmpty() && PostalCode.sameCode(candidate.getMaskCode(), code.getPostalCode())
                        && !PostalCode.sameCode(candidate.getPostalCode(), code.getPostalCode())) {
                    replacements.add(candidate);
                }
            }
        }
        return replacements.toArray(new PostalCode[replacements.size()]);
    }
}
