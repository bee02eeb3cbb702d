/*
 * The app's mapper is registered in the constructor, so it is in place before the first lookup.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil loads, as the data binding compiler would generate it: it hands
 * every layout on to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.zaltanex.io.zegoavapplication.DataBinderMapperImpl());
    }
}
