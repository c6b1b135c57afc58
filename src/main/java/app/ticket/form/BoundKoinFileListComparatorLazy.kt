/*
 * Hands out a FileListComparator on demand as a () -> FileListComparator, looking it up in Koin
 * with the qualifier and parameters given at construction.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package app.ticket.form

import app.files.FileListComparator
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

public class BoundKoinFileListComparatorLazy(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: ParametersDefinition?,
) : Function0<FileListComparator> {
  // Resolves from the component's own scope when it has one, else from the root scope.
  public override fun invoke(): FileListComparator {
    val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
    // Koin is asked again on every invoke, and if no definition matches, get throws instead of
    // returning null.
    return scope.get(FileListComparator::class, qualifier, parameters)
  }
}
