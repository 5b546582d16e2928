package app.chat.settings

/** The settings sheet's binding under the name ClickHandler uses. */
typealias SettingsPanel = databinding.AppearanceBinding
