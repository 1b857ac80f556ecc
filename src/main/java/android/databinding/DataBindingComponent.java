package android.databinding;

/**
 * What the data binding code generator writes for this app: one getter per class whose instance
 * binding adapters the layouts use. BaseUser's adapters are all static, so there are none.
 */
public interface DataBindingComponent {
}
