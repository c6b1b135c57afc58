package app.files

import app.machines3.ParcelableImageItem

class FileListComparator {

    fun hasChangedItems(
        sourceFileItemsList: List<ParcelableImageItem>,
        fileItemsList: List<ParcelableImageItem>,
    ): Boolean {
        // Different sizes always count as a change, so the loop below only has to look for paths
        // that are missing.
        if (sourceFileItemsList.size != fileItemsList.size)
            return true;
        // Only the label (the file key) is compared, and the order of the items does not matter.
        for (fileItem in fileItemsList) {
            var isFound = false;
            for (sourceFileItem in sourceFileItemsList) {
                if (fileItem.label == sourceFileItem.label) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound)
                return true;
        }
        return false;
    }

}
