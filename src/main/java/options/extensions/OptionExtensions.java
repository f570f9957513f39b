/*
 * Declares two Boolean extensions on message options, both built by the nano extension factory
 * with type code 8 and each with its own wire tag.
 */
package options.extensions;

import com.google.protobuf.nano.DescriptorProtos;
import com.google.protobuf.nano.Extension;

/**
 * Boolean extensions declared on message options.
 */
public interface OptionExtensions {
    Extension<DescriptorProtos.MessageOptions, Boolean> cacheOption = Extension.createPrimitiveTyped(
        8, Boolean.class, 254764704L);

    Extension<DescriptorProtos.MessageOptions, Boolean> traceOption = Extension.createPrimitiveTyped(
        8, Boolean.class, 299069480L);
}
