package top.theillusivec4.curios.api.type.capability;

/** Stand-in: curio behaviour types. */
public interface ICurio {
    enum DropRule {
        DEFAULT, ALWAYS_DROP, ALWAYS_KEEP, DESTROY
    }
}
