package datasource

import app.data.FileService

/**
 * The server's file store as the app's modules bind it; FileUploader sends pictures through it
 * (the Koin factories name it as DataSource, FileUploader as FileService).
 */
interface DataSource : FileService
