package top.theillusivec4.curios.api.type.capability;

import java.util.List;

import top.theillusivec4.curios.api.SlotResult;

/** Stand-in: an entity's curios inventory. */
public interface ICuriosItemHandler {
    List<SlotResult> findCurios(String... identifiers);
}
