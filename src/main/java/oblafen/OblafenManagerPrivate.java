package oblafen;

/**
 * Oblafen Manager API
 *
 *
 */
public interface OblafenManagerPrivate extends OblafenManager {

}
