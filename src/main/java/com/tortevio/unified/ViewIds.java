package com.tortevio.unified;

import com.tortevio.vallevel.R;

/**
 * The ids of the views that the code looks up by name: each constant is the R.id of that view.
 * One line a name, kept in alphabetical order.
 */
public final class ViewIds {
    public static final int actionButton = R.id.actionButton;
    public static final int actionButtonLayout = R.id.actionButtonLayout;
    public static final int actionButtonProgress = R.id.actionButtonProgress;
    public static final int actionIcon = R.id.actionIcon;
    public static final int actionText = R.id.actionText;
    public static final int addImageText = R.id.addImageText;
    public static final int addPhotoButton = R.id.addPhotoButton;
    public static final int badgeIcon = R.id.badgeIcon;
    public static final int bottomNavigation = R.id.bottomNavigationView;
    public static final int bottomNavigationView = R.id.bottomNavigationView;
    public static final int checkBox = R.id.checkBox;
    public static final int check_check = R.id.check_check;
    public static final int check_container = R.id.check_container;
    public static final int check_icon = R.id.check_icon;
    public static final int check_subtitle = R.id.check_subtitle;
    public static final int check_title = R.id.check_title;
    public static final int container = R.id.container;
    public static final int containerLayout = R.id.containerLayout;
    public static final int contentLayout = R.id.contentLayout;
    public static final int currentCellMotionLayout = R.id.currentCellMotionLayout;
    public static final int dataContainerLayout = R.id.dataContainerLayout;
    public static final int dateButton = R.id.dateButton;
    public static final int detailView = R.id.detailView;
    public static final int disclosureContainer = R.id.disclosureContainer;
    public static final int disclosureContainerLayout = R.id.disclosureContainerLayout;
    public static final int disclosureIcon = R.id.disclosureIcon;
    public static final int disclosureImageView = R.id.disclosureImageView;
    public static final int disclosureIndicatorImageView = R.id.disclosureIndicatorImageView;
    public static final int editText = R.id.editText;
    public static final int editTextContainer = R.id.editTextContainer;
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int galleryAddLayout = R.id.galleryAddLayout;
    public static final int galleryContainer = R.id.galleryContainer;
    public static final int galleryEmptyText = R.id.galleryEmptyText;
    public static final int galleryFileButton = R.id.galleryFileButton;
    public static final int galleryFileCard = R.id.galleryFileCard;
    public static final int galleryFileContainer = R.id.galleryFileContainer;
    public static final int galleryFileImage = R.id.galleryFileImage;
    public static final int galleryLimitText = R.id.galleryLimitText;
    public static final int galleryRecyclerView = R.id.galleryRecyclerView;
    public static final int gallerySubtitle = R.id.gallerySubtitle;
    public static final int galleryTitle = R.id.galleryTitle;
    public static final int icon = R.id.icon;
    public static final int iconContainerLayout = R.id.iconContainerLayout;
    public static final int iconImageView = R.id.iconImageView;
    public static final int iconView = R.id.iconView;
    public static final int icon_container = R.id.icon_container;
    public static final int informationTextView = R.id.informationTextView;
    public static final int labelTextView = R.id.labelTextView;
    public static final int layoutMapTouch = R.id.layoutMapTouch;
    public static final int limitTextView = R.id.limitTextView;
    public static final int lineHeaderContainer = R.id.lineHeaderContainer;
    public static final int lineHeaderDivider = R.id.lineHeaderDivider;
    public static final int lineHeaderTitle = R.id.lineHeaderTitle;
    public static final int mapCard = R.id.mapCard;
    public static final int mapView = R.id.mapView;
    public static final int motionLayout = R.id.motionLayout;
    public static final int nextButton = R.id.nextButton;
    public static final int parentLayout = R.id.parentLayout;
    public static final int photoCard = R.id.photoCard;
    public static final int photoContainer = R.id.photoContainer;
    public static final int photoErrorContainer = R.id.photoErrorContainer;
    public static final int photoErrorText = R.id.photoErrorText;
    public static final int photoImage = R.id.photoImage;
    public static final int photoImageContainer = R.id.photoImageContainer;
    public static final int photoLoadingContainer = R.id.photoLoadingContainer;
    public static final int photoLoadingProgress = R.id.photoLoadingProgress;
    public static final int placeholderImage = R.id.placeholderImage;
    public static final int placeholderText = R.id.placeholderText;
    public static final int previousButton = R.id.previousButton;
    public static final int primaryText = R.id.primaryText;
    public static final int progressBar = R.id.progressBar;
    public static final int quickActionMenuButton = R.id.quickActionMenuButton;
    public static final int quickActionMenuLayout = R.id.quickActionMenuLayout;
    public static final int quickActionMenuLayoutContainer = R.id.quickActionMenuLayoutContainer;
    public static final int radioGroup = R.id.radioGroup;
    public static final int radioGroupContainer = R.id.radioGroupContainer;
    public static final int radioGroupTitle = R.id.radioGroupTitle;
    public static final int removePhotoButton = R.id.removePhotoButton;
    public static final int replacePhotoButton = R.id.replacePhotoButton;
    public static final int rootLayout = R.id.rootLayout;
    public static final int sb = R.id.sb;
    public static final int secondaryText = R.id.secondaryText;
    public static final int separator = R.id.separator;
    public static final int subtitle = R.id.subtitle;
    public static final int tableDetailsHeaderContainer = R.id.tableDetailsHeaderContainer;
    public static final int tableDetailsHeaderTitleView = R.id.tableDetailsHeaderTitleView;
    public static final int title = R.id.title;
    public static final int titleTextView = R.id.titleTextView;
    public static final int titleView = R.id.titleView;
    public static final int title_view = R.id.title_view;
    public static final int vBottomNavigationView = R.id.bottomNavigationView;
    public static final int valueTextView = R.id.valueTextView;
    public static final int valueView = R.id.valueView;
    public static final int widgetContainer = R.id.widgetContainer;

    private ViewIds() {
    }
}
