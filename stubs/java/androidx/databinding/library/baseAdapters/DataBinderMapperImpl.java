/* Stand-in for the data-binding runtime's base adapters mapper (the runtime is not served): it maps nothing. */
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
