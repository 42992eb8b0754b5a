package hct.color.module.tool;

/**
 * Held by ModuleHolder.getKit; no tool is called through it yet.
 */
public class ToolKit {
}
