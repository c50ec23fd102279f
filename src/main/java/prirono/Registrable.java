package prirono;

/**
 * An object that a registry finds by its name.
 */
public interface Registrable {

  /**
   * The name the registry finds the object by; an InputStreamSource gives the name it was made
   * with.
   */
  String getRegistryName();

}	/* Registrable */
