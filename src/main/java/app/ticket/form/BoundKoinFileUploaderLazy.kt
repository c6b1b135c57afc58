/*
 * Delays getting a FileUploader until invoke is called, so code can hold a plain () ->
 * FileUploader tied to one Koin component, qualifier and parameters.
 */
package app.ticket.form

import app.files.FileUploader
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

public class BoundKoinFileUploaderLazy(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: ParametersDefinition?,
) : Function0<FileUploader> {
  // Resolves from the component's own scope when it has one, else from the root scope.
  @OptIn(KoinInternalApi::class)
  public override fun invoke(): FileUploader {
    val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
    // Every call repeats the lookup, so whether the same instance comes back depends on how
    // FileUploader is defined in Koin.
    return scope.get(FileUploader::class, qualifier, parameters)
  }
}
