/*
 * Registers the mod under the id firstjoin and holds the logger that the join handler writes to.
 */
package me.odin.custom;

import com.mojang.logging.LogUtils;

import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod(Main.MODID)
public class Main {

    public static final String MODID = "firstjoin";

    public static final Logger LOGGER = LogUtils.getLogger();
}
